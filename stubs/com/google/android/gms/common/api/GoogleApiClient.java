// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), whose real
// addApi only takes an Api made by the unserved appindexing artifact: only the Builder that
// showDetailActivity calls (new Builder(ctx).addApi(AppIndex.API).build()); the client does nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
