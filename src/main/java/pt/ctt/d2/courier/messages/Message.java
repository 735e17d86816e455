/*
 * Immutable base holding one text; subclasses mark its kind by their type.
 */
package pt.ctt.d2.courier.messages;

public class Message {
    public final String text;

    public Message(String text) {
        this.text = text;
    }
}
