/*
 * Plain holder for the card fields a payment form collects: each is stored as the text given to
 * its setter and read back unchanged, with no checks.
 */
package com.lanvaria.Models;

/**
 * Card data typed in the payment dialog; the expiration date is "20YY/MM".
 */
public class Card {

    /**
     * Type and brand are separate free-text fields; nothing here derives one from the other or
     * from the card number.
     */
    private String cardType;
    private String cardBrand;
    private String cardHolder;
    private String holderDocumentNumber;
    private String holderAddress;
    /**
     * Number and security code are held as plain Strings for as long as this object lives; no
     * digit count or format is checked.
     */
    private String cardNumber;
    /**
     * The setter takes any text, so nothing here enforces the year/month form, e.g. "2027/03".
     */
    private String cardExpirationDate;
    private String cardSecurityCode;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getHolderDocumentNumber() {
        return holderDocumentNumber;
    }

    public void setHolderDocumentNumber(String holderDocumentNumber) {
        this.holderDocumentNumber = holderDocumentNumber;
    }

    public String getHolderAddress() {
        return holderAddress;
    }

    public void setHolderAddress(String holderAddress) {
        this.holderAddress = holderAddress;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getCardSecurityCode() {
        return cardSecurityCode;
    }

    public void setCardSecurityCode(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }
}
