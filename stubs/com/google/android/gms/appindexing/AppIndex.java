// Stand-in for Google App Indexing (com.google.android.gms.appindexing.AppIndex), which is not served:
// only the API token that showDetailActivity hands to GoogleApiClient.Builder.addApi.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();
}
