package it.jalvelix.bio;

/**
 * SAX handler for the reply of salva_carrello.asp and del_carrello.asp: the text of result goes to
 * setExtractedString_01, "OK" on success, as LoginHandler reads it.
 */
public class CarrHandler extends LoginHandler {
}
