/*
 * Supplies a ViewPager with one centred TextView per string resource in PAGES, built when the
 * pager asks for a position and removed when it lets it go. The TextView returned from
 * instantiateItem is also the page's key, so isViewFromObject only has to compare identities.
 */
package es.quaretor.ecoparquesusuarios.helpers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import es.quaretor.ecoparquesusuarios.R;

/**
 * The pages of the login screen's info carousel: where the bill shows the contract and the tax id.
 */
public class CustomPagerAdapter extends PagerAdapter {

    /**
     * Array order is page order, and getCount reads its length, so adding a resource here adds a
     * page.
     */
    private static final int[] PAGES = {R.string.infoContrato, R.string.infoDni};

    private final Context context;

    public CustomPagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setPadding(40, 40, 40, 40);
        // The pager passes positions from 0 to getCount() - 1, so this index stays inside PAGES.
        page.setText(PAGES[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
