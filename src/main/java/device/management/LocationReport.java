package device.management;

import app.message.AbstractMessage;
import app.message.MessageNode;
import app.model.LocationProvider;
import app.model.MessageType;

/**
 * The Location message transports location fix information and an identifier.
 */
public class LocationReport extends AbstractMessage {

    /**
     * Initializes a new instance of the LocationReport class.
     */
    public LocationReport() {
        super(MessageType.LOCATION);
    }

    @Override
    protected AbstractMessage copy() {
        return new LocationReport(this);
    }


    /**
     * Adds a new location fix to the interior collection of location fixes of the message.
     *
     * @param latitude           The latitude of the location fix.
     * @param longitude          The longitude of the location fix.
     * @param timestampInSeconds The time when the location fix was calculated.
     * @param locationProvider   The location provider.
     * @return A new instance of the LocationFix class.
     */
    @SuppressWarnings({"WeakerAccess", "BooleanParameter", "UnusedDeclaration"})
    public LocationFix newLocation(final Double latitude, final Double longitude, final Long timestampInSeconds, final LocationProvider locationProvider) {

        // Each call appends a Location element; fixes accumulate in call order and are never
        // merged.
        MessageNode node = root.addChild("Location");
        node.setSubNodeValue3("Latitude", latitude);
        node.setSubNodeValue3("Longitude", longitude);
        // The timestamp is stored as FixTime exactly as passed in seconds; no unit conversion
        // happens here.
        node.setSubNodeValue3("FixTime", timestampInSeconds);
        // locationProvider is dereferenced here, so a null provider throws after latitude,
        // longitude and time are written, leaving a partial Location node in the message.
        node.setSubNodeValue3("Provider", locationProvider.getCode());
        return new LocationFix(node);
    }

    /**
     * Sets the identifier.
     *
     * @param identifier The identifier.
     */
    public void setIdentifier(final String identifier) {
        // Identifier is a single root-level element, separate from the Location entries.
        root.setSubNodeValue("Identifier", identifier);
    }

    private LocationReport(final LocationReport messageToCopy) {
        super(messageToCopy);
    }

    /**
     * A location fix.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public static class LocationFix {
        /**
         * The message node.
         */
        protected final MessageNode node;

        /**
         * Initializes a new instance of the LocationFix class with the specified root node.
         *
         * @param node The root node of the entry.
         */
        protected LocationFix(final MessageNode node) {
            // The fix edits this node in place, so setters called after newLocation still change
            // the message.
            this.node = node;
        }

        /**
         * Sets the horizontal dilution of precision.
         *
         * @param value The horizontal dilution of precision.
         */
        public void setHdop(final String value) {
            // HDOP and VDOP are taken as strings and written verbatim, without numeric formatting.
            node.setSubNodeValue("HDOP", value);
        }

        /**
         * Sets the timestamp as defined by the NMEA fix sentence.
         *
         * @param value The timestamp as defined by the NMEA fix sentence.
         */
        public void setNmeaTimestamp(final Long value) {
            node.setSubNodeValue3("NMEATimestamp", value);
        }

        /**
         * Sets the number of satellites used in the location fix.
         *
         * @param value The number of satellites used in the location fix.
         */
        public void setSatelliteCount(final Integer value){
            node.setSubNodeValue3("SatelliteCount", value);
        }

        /**
         * Sets the vertical dilution of precision.
         *
         * @param value The vertical dilution of precision.
         */
        public void setVdop(final String value){
            node.setSubNodeValue("VDOP", value);
        }
    }
}
