// Stands in for: one application (DF, or the MF) of an IC card; implement it to add an application to the stand-in card.
package standin.nfc;

/**
 * An application on the stand-in card. The card itself answers SELECT by AID (P1=04) and SELECT MF
 * (P1=00); every other command goes to the application selected last.
 */
public interface CardApplication {
    /** the AID in upper-case hex, or "MF" */
    String getName();

    /** called each time this application is selected */
    void onSelect(SimCard card);

    /** answers one command APDU (response data followed by the status word) */
    byte[] process(SimCard card, Apdu apdu);
}
