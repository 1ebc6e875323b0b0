/*
 * Factory for NetworkInitializer objects, named so a rule's status can select it, listing classes
 * that must exist before registration.
 */
package com.appodeal.ads;

import android.support.annotation.NonNull;

public abstract class NetworkInitializerProvider
{
    @NonNull
    public String[] getRequiredClasses()
    {
        return new String[0];
    }

    @NonNull
    public String getName()
    {
        return "";
    }

    @NonNull
    public abstract NetworkInitializer createInitializer();
}
