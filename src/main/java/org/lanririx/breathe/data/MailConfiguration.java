package org.lanririx.breathe.data;

public class MailConfiguration { //Legt die Konfiguration für Mails fest.
    public String user;
    public String tipid;
    public String mail;
    public String lang;
    /**
     * add starts as true, while every other field stays null until it is assigned.
     */
    public boolean add=true;
    public String tipuser;
}
