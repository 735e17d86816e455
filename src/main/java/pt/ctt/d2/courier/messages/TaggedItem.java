/*
 * Immutable pair of a string tag and an ErrorType kind, both fixed at construction.
 */
package pt.ctt.d2.courier.messages;

import pt.ctt.d2.courier.error.ErrorType;

public class TaggedItem {
    public final String tag;
    public final ErrorType kind;

    public TaggedItem(String tag, ErrorType kind) {
        this.tag = tag;
        this.kind = kind;
    }
}
