/*
 * Stand-in for Google+ sign-in (play-services-plus, withdrawn and not served). A sign-in service is not
 * rebuilt here: its client never connects and reports the service as missing to the caller's listener.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    // Each client built here is a MissingClient, so connecting to Plus.API never
                    // succeeds; the library's client connects through Google Play services.
                    return new MissingClient();
                }
            }, new Api.ClientKey<>());

    public static final AccountApi AccountApi = new AccountApi();

    public static final class AccountApi {
        /**
         * Does nothing in this stub, while the library's call clears the account chosen on the
         * connected client.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    private static final class MissingClient implements Api.Client {
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
        public void disconnect() {
        }
        public boolean isConnected() {
            return false;
        }
        public boolean isConnecting() {
            return false;
        }
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }
        public boolean requiresSignIn() {
            return false;
        }
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }
        public boolean requiresAccount() {
            return false;
        }
        public boolean requiresGooglePlayServices() {
            return false;
        }
        public boolean providesSignIn() {
            return false;
        }
        public Intent getSignInIntent() {
            return null;
        }
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
        public IBinder getServiceBrokerBinder() {
            return null;
        }
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }
        public int getMinApkVersion() {
            return 0;
        }
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }
    }
}
