package app.model;

/**
 * A plain channel entry; collectives are read as these.
 */
public class ChannelTypeItem extends ChannelType {
}
