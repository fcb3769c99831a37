package app.ams;

/** The data block of an AMS memo; AmsDocument creates one when it starts a document. */
public class AmsData {
}
