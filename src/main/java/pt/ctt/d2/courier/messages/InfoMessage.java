/*
 * Message subtype whose type marks its text as information.
 */
package pt.ctt.d2.courier.messages;

public class InfoMessage extends Message {
    public InfoMessage(String text) {
        super(text);
    }
}
