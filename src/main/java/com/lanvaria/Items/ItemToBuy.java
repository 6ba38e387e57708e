/*
 * Base record for anything offered for payment, extended by ItemMemberships; it holds the name,
 * total, a type code, month count and session limits, all set and read only through plain getters
 * and setters. Amounts and counts are Strings, while the type and the unlimited flags are
 * primitives with defaults.
 */
package com.lanvaria.Items;

/**
 * Something the payment dialog sells. type 0: single payment, 1: plan; totalSessions is null when the sessions are counted per type.
 */
public class ItemToBuy {

    private String name;
    /**
     * Total, months and every session count are text, so a caller adding or comparing them has to
     * parse them first.
     */
    private String total;
    private String description;
    /**
     * Primitive int, so an instance whose type was never set reads 0, the same as one set
     * explicitly to 0.
     */
    private int type;
    private String months;
    private String typeSessions;
    /**
     * Checked before the per-kind fields: a non-null value is the one count to use, while null
     * sends readers to the physical, live and on-demand pairs below.
     */
    private String totalSessions;
    /**
     * Each unlimited flag is false until set and sits beside its own count, so both must be read
     * together for that kind of session.
     */
    private boolean unlimitedPhysicalSessions;
    private String totalPhysicalSessions;
    private boolean unlimitedLiveSessions;
    private String totalLiveSessions;
    private boolean unlimitedOnDemandSessions;
    private String totalOnDemandSessions;
    /**
     * False until set; it is read through getHasBilling rather than an is-style getter.
     */
    private boolean hasBilling;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getTypeSessions() {
        return typeSessions;
    }

    public void setTypeSessions(String typeSessions) {
        this.typeSessions = typeSessions;
    }

    public String getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(String totalSessions) {
        this.totalSessions = totalSessions;
    }

    public boolean isUnlimitedPhysicalSessions() {
        return unlimitedPhysicalSessions;
    }

    public void setUnlimitedPhysicalSessions(boolean unlimitedPhysicalSessions) {
        this.unlimitedPhysicalSessions = unlimitedPhysicalSessions;
    }

    public String getTotalPhysicalSessions() {
        return totalPhysicalSessions;
    }

    public void setTotalPhysicalSessions(String totalPhysicalSessions) {
        this.totalPhysicalSessions = totalPhysicalSessions;
    }

    public boolean isUnlimitedLiveSessions() {
        return unlimitedLiveSessions;
    }

    public void setUnlimitedLiveSessions(boolean unlimitedLiveSessions) {
        this.unlimitedLiveSessions = unlimitedLiveSessions;
    }

    public String getTotalLiveSessions() {
        return totalLiveSessions;
    }

    public void setTotalLiveSessions(String totalLiveSessions) {
        this.totalLiveSessions = totalLiveSessions;
    }

    public boolean isUnlimitedOnDemandSessions() {
        return unlimitedOnDemandSessions;
    }

    public void setUnlimitedOnDemandSessions(boolean unlimitedOnDemandSessions) {
        this.unlimitedOnDemandSessions = unlimitedOnDemandSessions;
    }

    public String getTotalOnDemandSessions() {
        return totalOnDemandSessions;
    }

    public void setTotalOnDemandSessions(String totalOnDemandSessions) {
        this.totalOnDemandSessions = totalOnDemandSessions;
    }

    public boolean getHasBilling() {
        return hasBilling;
    }

    public void setHasBilling(boolean hasBilling) {
        this.hasBilling = hasBilling;
    }
}
