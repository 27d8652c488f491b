/*
 * Holds one episode's image URL, title, description, eid and url as public strings filled in by
 * the constructor.
 */
package com.ralretec.realkitt_conversations.Internal;

public class Epi {

    public String img;
    public String title;
    public String desc;
    public String eid;
    public String url;

    public Epi(String img, String title, String desc, String eid, String url) {
        this.img = img;
        this.title = title;
        this.desc = desc;
        this.eid = eid;
        this.url = url;
    }
}
