/*
 * Callbacks CertifiPresenter makes on the real-name screen: progress shown and hidden around the
 * certification post, then success or error, plus the customer service link.
 */
package com.valrovan.official.contract;

/**
 * Real-name screen, as CertifiPresenter reports to it.
 */
public interface CertificationContract {

    interface View {
        void showError(String message);

        void quit();

        void certifiSucc(String name, boolean isAdult, boolean isAllowOnline, String certMsg);

        void hideProgressDialog();

        void showProgressDialog();

        void updateCustomerServiceLink(String kfUrl);
    }
}
