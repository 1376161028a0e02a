// Stand-in for the MSA OAID SDK (com.bun.miitmdid, "msa_mdid"): the callback that receives the ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
