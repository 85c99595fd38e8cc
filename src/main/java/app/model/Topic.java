/*
 * A channel entry type that adds nothing to ChannelTypeItem's id and name.
 */
package app.model;

public class Topic extends ChannelTypeItem {
}
