/*
 * Carries one chat message as public fields that callers fill in. It implements Item so it can sit
 * in the same adapters as other rows, never as a section and always with item type 0.
 */
package org.lanririx.breathe.data;

import com.google.gson.JsonElement;

import java.util.Date;
import java.util.Map;

import org.lanririx.breathe.setup.Item;

public class MessageData implements Item   //Hilfsklasse, welche repräsentativ für eine Chatnachricht ist.
{

    public String author;    //Autor
    public String authorId;  //AutorId
    public String recipient; //Empfänger
    public String recipientId; // Id des Empfängers
    public long msgid;
    public String body;
    public String message;
    public Date time;
    public String chatName;
    public String imageUrl;
    public String webUrl;
    public String contextType;
    public int collectionId;
    public String entryType;
    public String chatUserid;
    public Map<String, JsonElement> contextParameters;
    public Map<String, String> entries;
    /**
     * Both visibility fields start at -1 until a caller sets them.
     */
    public int visibleToAuthor = -1;
    public int visibleToRecipient = -1;
    public String metadata="";
    public void checkEncodings() {
    }

    /**
     * contextType is set to an empty string here; apart from metadata, the other object fields
     * start null.
     */
    public MessageData() {
        contextType = "";
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
