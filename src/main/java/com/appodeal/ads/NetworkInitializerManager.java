/*
 * Creates network initializers from a JSON array of rules and drives their setup and teardown.
 * initializeFromJson builds the provider set, keeping only providers whose required classes exist.
 * initializeAll matches each rule's status string to a provider name, creates an initializer,
 * initializes it with the rule and stores it. startAll and stopAll then call setup or teardown on
 * every stored initializer; they do nothing for a null context or before any initializer is
 * stored.
 */
package com.appodeal.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.appodeal.ads.initializers.DefaultInitializer;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class NetworkInitializerManager
{
    @VisibleForTesting
    Set<NetworkInitializer> initializers = new HashSet<>();

    /**
     * A provider whose classes are missing is logged and left out, so rules naming it are later
     * skipped without error.
     */
    private void registerIfAvailable(final Set<NetworkInitializerProvider> providers, final NetworkInitializerProvider provider)
    {
        if (UrlUtils.classesExist(provider.getRequiredClasses()))
        {
            providers.add(provider);
        }
        else
        {
            Appodeal.logMessage(String.format("Required classes not found for %s", UrlUtils.formatName(provider.getName())));
        }
    }

    /**
     * Returns null for a null or empty name, which also means a provider keeping the default empty
     * getName can never be matched.
     */
    @VisibleForTesting
    NetworkInitializerProvider findByName(@NonNull final Set<NetworkInitializerProvider> initializerProviders, @Nullable String name)
    {
        if (!TextUtils.isEmpty(name))
        {
            for (final NetworkInitializerProvider initializerProvider : initializerProviders)
            {
                if (initializerProvider.getName().equals(name))
                {
                    return initializerProvider;
                }
            }
        }
        return null;
    }

    @VisibleForTesting
    Set<NetworkInitializerProvider> createInitializers()
    {
        final Set<NetworkInitializerProvider> networkInitializers = new HashSet<>();
        registerIfAvailable(networkInitializers, new DefaultInitializer.Provider());
        return networkInitializers;
    }

    void startAll(@Nullable Context context)
    {
        if (context != null)
        {
            for (final NetworkInitializer initializer : initializers)
            {
                initializer.setup(context);
            }
        }
    }

    /**
     * Any exception while initializing is logged and ends the loop, so rules after the failing one
     * are not processed in that call.
     */
    void initializeFromJson(@Nullable Context context, @Nullable JSONArray initializationRules)
    {
        try
        {
            if (context != null && initializationRules != null && initializationRules.length() != 0)
            {
                initializeAll(context, initializationRules, createInitializers());
            }
        }
        catch (Exception exception)
        {
            Appodeal.logException(exception);
        }
    }

    /**
     * Rules that are not JSON objects or whose status matches no provider are skipped; the whole
     * rule object is handed to initialize, so each initializer reads its own settings from it.
     */
    @VisibleForTesting
    void initializeAll(@NonNull Context context, @NonNull JSONArray initializationRules, @NonNull Set<NetworkInitializerProvider> initializerProviders)
    {
        for (int i = 0; i < initializationRules.length(); i++)
        {
            JSONObject rule = initializationRules.optJSONObject(i);
            if (rule != null)
            {
                String status = rule.optString("status");
                NetworkInitializerProvider initializerProvider = findByName(initializerProviders, status);
                if (initializerProvider != null)
                {
                    NetworkInitializer initializer = initializerProvider.createInitializer();
                    initializer.initialize(context, rule);
                    initializers.add(initializer);
                    Appodeal.logMessage(String.format("%s initialized", UrlUtils.formatName(initializerProvider.getName())));
                }
            }
        }
    }


    void stopAll(@Nullable Context context)
    {
        if (context != null)
        {
            for (final NetworkInitializer initializer : initializers)
            {
                initializer.teardown(context);
            }
        }
    }
}
