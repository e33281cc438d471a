/*
 * Mutable holder for a sticker pack's descriptive data: an identifier, a display name, the
 * publisher's name, email and website, and a tray image reference, each kept as a String with a
 * plain getter and setter. Nothing is validated or defaulted, so each field stays null until its
 * setter is called.
 */
package com.brilavia.sticker;

public class StickerPackInfo {
    private String identifier;
    private String name;
    private String publisher;
    private String publisherEmail;
    private String publisherWebsite;
    private String trayImage;

    public String getName() {
        return this.name;
    }

    public String getPublisherWebsite() {
        return this.publisherWebsite;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTrayImage() {
        return this.trayImage;
    }

    public void setTrayImage(String str) {
        this.trayImage = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setPublisherWebsite(String str) {
        this.publisherWebsite = str;
    }

    public void setPublisher(String str) {
        this.publisher = str;
    }

    public String getPublisherEmail() {
        return this.publisherEmail;
    }

    public void setPublisherEmail(String str) {
        this.publisherEmail = str;
    }

    /**
     * Ignores its argument and changes no state.
     */
    public void doNothing(String s) {
    }
}
