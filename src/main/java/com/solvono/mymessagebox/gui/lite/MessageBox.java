package com.solvono.mymessagebox.gui.lite;

/**
 * Declares no fields or methods.
 */
public class MessageBox {

}//end MessageBox
