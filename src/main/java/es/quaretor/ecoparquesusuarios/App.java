package es.quaretor.ecoparquesusuarios;

import android.app.Application;
import android.webkit.WebView;

import com.yariksoffice.lingver.Lingver;

import java.util.Locale;

 public class App extends Application {
    @Override
    public void onCreate() {
      super.onCreate();
      // Create and discard a WebView before the app locale is set
      new WebView(this).destroy();
      // Lingver is initialised with Catalan as the default locale, so any string resolved before
      // this call uses the system locale.
      Lingver.init(this, Locale.forLanguageTag("ca"));
    }
}
