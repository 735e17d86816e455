/*
 * Message subtype whose type marks its text as an error.
 */
package pt.ctt.d2.courier.messages;

public class ErrorMessage extends Message {
    public ErrorMessage(String text) {
        super(text);
    }
}
