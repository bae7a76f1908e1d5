/*
 * Gathers JVM static methods that hand their arguments to a single Android framework or Material
 * component member and return what it returns; they share no state, so they can be called in any
 * order. The suppressions let Kotlin accept members it would otherwise report as not visible.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package es.quaretor.ecoparquesusuarios

import android.os.LocaleList
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import java.nio.file.FileSystemException
import java.util.Locale

// Static helpers that forward to Android framework methods.
object FrameworkApiForwarders {
    @JvmStatic
    fun localeListOf(locales: Array<Locale>): LocaleList {
        // The spread operator passes the array's elements as varargs in their order, and that
        // order sets the list's priority.
        return LocaleList(*locales)
    }

    @JvmStatic
    fun rootWindowInsets(snackbarBaseLayout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
        // Null when the layout is not attached to a window.
        return snackbarBaseLayout.rootWindowInsets
    }

    @JvmStatic
    fun autofillId(textInputLayout: TextInputLayout): AutofillId? {
        return textInputLayout.autofillId
    }

    @JvmStatic
    fun fileSystemException(file: String?): FileSystemException {
        // A null file name is accepted by the exception.
        return FileSystemException(file)
    }

    @JvmStatic
    fun doNothing() {
    }

    @JvmStatic
    fun setDefaultFocusHighlightEnabled(navigationBarItemView: NavigationBarItemView, enabled: Boolean) {
        // Property assignment calls the view's setter.
        navigationBarItemView.defaultFocusHighlightEnabled = enabled
    }

    @JvmStatic
    fun setHandwritingBoundsOffsets(searchBar: SearchBar, left: Float, top: Float, right: Float, bottom: Float) {
        searchBar.setHandwritingBoundsOffsets(left, top, right, bottom)
    }

    @JvmStatic
    fun setHandwritingDelegatorCallback(searchBar: SearchBar, runnable: Runnable?) {
        searchBar.setHandwritingDelegatorCallback(runnable)
    }

    @JvmStatic
    fun onProvideAutofillStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure?, flags: Int) {
        // Flags are passed through unchanged.
        textInputLayout.onProvideAutofillStructure(viewStructure, flags)
    }

    @JvmStatic
    fun onProvideAutofillVirtualStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure?, flags: Int) {
        // Same forwarding, but to the virtual-structure variant.
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags)
    }
}
