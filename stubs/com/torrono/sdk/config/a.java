// Stands in for the Torrono ad SDK's global config object (not served by any registry).
package com.torrono.sdk.config;

public class a {

    public boolean a;
}
