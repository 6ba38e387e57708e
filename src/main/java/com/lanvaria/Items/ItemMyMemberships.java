/*
 * Read-only style record of one membership for display: each field is set once through its setter
 * and read back unchanged, with no conversion or checks between them.
 */
package com.lanvaria.Items;

import java.util.List;

/**
 * A membership of the signed-in user, as the profile shows it.
 */
public class ItemMyMemberships {

    private String planName;
    /**
     * Start and end dates are kept as the text received; no format is checked or parsed here.
     */
    private String dateStarMembership;
    private String dateEndMembership;
    /**
     * Primitive int, so a gift count that was never set reads 0 rather than null;
     * giftApprovedSessions below behaves the same way.
     */
    private int giftApprovedDays;
    private String priceMembership;
    /**
     * Both lists are held by reference: the setters store the caller's list as it is, so later
     * changes to that list show through the getters, and a list never set reads null.
     */
    private List<String> disciplinesPlan;
    private List<String> servicesPlan;
    private int giftApprovedSessions;
    private String typePlan;
    /**
     * Totals and used counts are Strings, so remaining sessions must be worked out by parsing,
     * e.g. total "10" and used "4" give 6.
     */
    private String totalSessions;
    private String totalUsedSessions;
    /**
     * Each session kind (physical, live, on demand) pairs a boolean flag, false until set, with
     * its own total and used count; nothing here ties the flag to the counts, so both must be read
     * together.
     */
    private boolean unlimitedPhysicalSessions;
    private String totalPhysicalSessions;
    private String usedPhysicalSessions;
    private boolean unlimitedLiveSessions;
    private String totalLiveSessions;
    private String usedLiveSessions;
    private boolean unlimitedOnDemandSessions;
    private String totalOnDemandSessions;
    private String usedOnDemandSessions;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getDateStarMembership() {
        return dateStarMembership;
    }

    public void setDateStarMembership(String dateStarMembership) {
        this.dateStarMembership = dateStarMembership;
    }

    public String getDateEndMembership() {
        return dateEndMembership;
    }

    public void setDateEndMembership(String dateEndMembership) {
        this.dateEndMembership = dateEndMembership;
    }

    public int getGiftApprovedDays() {
        return giftApprovedDays;
    }

    public void setGiftApprovedDays(int giftApprovedDays) {
        this.giftApprovedDays = giftApprovedDays;
    }

    public String getPriceMembership() {
        return priceMembership;
    }

    public void setPriceMembership(String priceMembership) {
        this.priceMembership = priceMembership;
    }

    public List<String> getDisciplinesPlan() {
        return disciplinesPlan;
    }

    public void setDisciplinesPlan(List<String> disciplinesPlan) {
        this.disciplinesPlan = disciplinesPlan;
    }

    public List<String> getServicesPlan() {
        return servicesPlan;
    }

    public void setServicesPlan(List<String> servicesPlan) {
        this.servicesPlan = servicesPlan;
    }

    public int getGiftApprovedSessions() {
        return giftApprovedSessions;
    }

    public void setGiftApprovedSessions(int giftApprovedSessions) {
        this.giftApprovedSessions = giftApprovedSessions;
    }

    public String getTypePlan() {
        return typePlan;
    }

    public void setTypePlan(String typePlan) {
        this.typePlan = typePlan;
    }

    public String getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(String totalSessions) {
        this.totalSessions = totalSessions;
    }

    public String getTotalUsedSessions() {
        return totalUsedSessions;
    }

    public void setTotalUsedSessions(String totalUsedSessions) {
        this.totalUsedSessions = totalUsedSessions;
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

    public String getUsedPhysicalSessions() {
        return usedPhysicalSessions;
    }

    public void setUsedPhysicalSessions(String usedPhysicalSessions) {
        this.usedPhysicalSessions = usedPhysicalSessions;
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

    public String getUsedLiveSessions() {
        return usedLiveSessions;
    }

    public void setUsedLiveSessions(String usedLiveSessions) {
        this.usedLiveSessions = usedLiveSessions;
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

    public String getUsedOnDemandSessions() {
        return usedOnDemandSessions;
    }

    public void setUsedOnDemandSessions(String usedOnDemandSessions) {
        this.usedOnDemandSessions = usedOnDemandSessions;
    }
}
