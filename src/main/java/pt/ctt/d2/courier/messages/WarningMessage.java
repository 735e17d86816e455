/*
 * Message subtype whose type marks its text as a warning.
 */
package pt.ctt.d2.courier.messages;

public class WarningMessage extends Message {
    public WarningMessage(String text) {
        super(text);
    }
}
