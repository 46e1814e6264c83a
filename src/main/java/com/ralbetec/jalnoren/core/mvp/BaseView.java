package com.ralbetec.jalnoren.core.mvp;

import com.ralbetec.jalnoren.core.network.NetworkError;

/**
 * View side of a page (MVP): what every presenter can tell its page.
 */
public interface BaseView {

    /** A request of the page failed. */
    void onError(NetworkError error);
}
