package com.torvanix.interstitial.loader2;

import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;

/**
 * Makes the interstitial adapter that a unit group's adapter_class names.
 */
final class AdapterFactory {

    static CustomInterstitialAdapter create(String adapterClass) throws Exception {
        // The class needs a no-argument constructor. Any reflection failure, or a class of the
        // wrong type, is thrown to the caller.
        return (CustomInterstitialAdapter) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
    }
}
