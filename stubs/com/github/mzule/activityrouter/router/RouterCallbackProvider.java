// stubs/: small working replacement for ActivityRouter: the application hands the router its callback.
package com.github.mzule.activityrouter.router;

public interface RouterCallbackProvider {
    RouterCallback provideRouterCallback();
}
