/*
 * Immutable value object for five integer limits: totalMax, totalCd, subMax, subCd and
 * subFrequency. equals and hashCode compare every field, so equal limits also hash alike.
 */
package com.galrifen.ad.remote.config.model;

public final class FrequencyLimit {

    public final int subCd;

    public final int subFrequency;

    public final int subMax;

    public final int totalCd;

    public final int totalMax;

    /**
     * The constructor takes the fields in a different order from their declarations. Callers must
     * pass totalMax first and subFrequency last.
     */
    public FrequencyLimit(int totalMax, int totalCd, int subMax, int subCd, int subFrequency) {
        this.totalMax = totalMax;
        this.totalCd = totalCd;
        this.subMax = subMax;
        this.subCd = subCd;
        this.subFrequency = subFrequency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FrequencyLimit)) {
            return false;
        }
        FrequencyLimit frequencyLimit = (FrequencyLimit) o;
        return totalMax == frequencyLimit.totalMax
            && totalCd == frequencyLimit.totalCd
            && subMax == frequencyLimit.subMax
            && subCd == frequencyLimit.subCd
            && subFrequency == frequencyLimit.subFrequency;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash in constructor order. For example, with every field 1 the
        // steps give 32, 993, 30784 and then 954305. Overflow wraps silently.
        return (((((((totalMax * 31) + totalCd) * 31) + subMax) * 31) + subCd) * 31)
            + subFrequency;
    }

    public String toString() {
        // The label and the shortened field names differ from the class and field names, so logs
        // read DefaultValue(totalMax=..., totalCD=...).
        return "DefaultValue(totalMax="
            + totalMax
            + ", totalCD="
            + totalCd
            + ", subMax="
            + subMax
            + ", subCD="
            + subCd
            + ", subFre="
            + subFrequency
            + ')';
    }
}
