/*
 * Extends BaseEntity with a single AgreementBean, which stays null until setAppAgreement stores
 * the given reference.
 */
package com.zenralix.entity;

import com.zenralix.bean.AgreementBean;

public class AgreementEntity extends BaseEntity {
    private AgreementBean appAgreement;

    public AgreementBean getAppAgreement() {
        return appAgreement;
    }

    public void setAppAgreement(AgreementBean appAgreement) {
        this.appAgreement = appAgreement;
    }
}
