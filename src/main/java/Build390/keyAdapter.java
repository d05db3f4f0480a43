package Build390;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * The keyAdapter validates the usermod name typed into a JTextField.
 * The name is at most 7 characters:
 * 	the first 2 characters of the string should be letters,
 *  the last 5 characters should be digits.
 * While entering the characters, if the length is more than 7, the first 7 characters
 * are taken and set into the field. Valid text is converted to upper case.
 */
class keyAdapter extends KeyAdapter {

	MBStatus stat = null;
	boolean transveron = false;
	
	// Initializing the instance of MBStatus which is passed as part of the constructer. 
	keyAdapter(MBStatus stat) {		
		this.stat=stat;
	}

	/**
	 * Method names differ in case from KeyAdapter's keyTyped and keyPressed, so these are extra
	 * methods and never receive key events.
	 */
	public void KeyTyped(KeyEvent e) {
	}
	public void KeyPressed(KeyEvent e) {
	}
	/**
	 * All checks run after the key is released, when the field text already holds the typed or
	 * deleted character.
	 */
	public void keyReleased(KeyEvent e) {
		boolean CharacterCheckOK=true;
		JTextField field = (JTextField) e.getSource();
		// Taken before any change below, so truncation and upper-casing both work from the text as
		// typed.
		String fiestr=((JTextField) e.getSource()).getText().toString();
		// Validates for corresponding field object and assure that the length of the text in the field is greater
		// than zero.  
		if ((field != null) & (fiestr.length()>0)) {
			// Checks the number of characters in the string representation of the text. 
			int noCol=((JTextField) e.getSource()).getText().trim().length();
			// Validates the required logics for charcters entered/deleted using below method.  
			CharacterCheckOK=ValidateEachCharacter(field);
			// Only if the CharacterCheckOK is true which means all characters passed in the text are valid 
			// and not blank. we perform operation. 
			if(CharacterCheckOK==true && !((JTextField) e.getSource()).getText().trim().equals("")){
				// if CharacterCheckOK is true and greater than 7 characters 
				if(noCol>7){
					// Keep only the first 7 characters.
					((JTextField)e.getSource()).setText(fiestr.substring(0,7));
					// Updating the TextArea on the panel for invalid sequence of the characters. 
					stat.updateStatus("Usermod Name can be  7 chrs - 2 chrs,5digits", false);
				}
				// if CharacterCheckOK is true and at most 7 characters - then performing the operations of the character
				// i.e. actions for pressing and releasing the keys. 
				else{				
					// Captured before setText, which can move the caret; each branch below puts it
					// back explicitly.
					int pos=field.getCaretPosition();
					switch (e.getKeyCode()) {
						// if the key pressed is END - then moving the cursor to the last position. - i.e. the length of the string
						case KeyEvent.VK_END:
							field.setCaretPosition(field.getText().length());
								break;
						// if the key pressed is HOME - then moving the cursor to the 0th position. 	
						case KeyEvent.VK_HOME:
							field.setCaretPosition(0);
								break;
						// if the key pressed is left arrow, keep the cursor at its current position.
						case KeyEvent.VK_LEFT:
							pos=(pos>0?pos:0);
							field.setCaretPosition(pos);
								break;
						// if the key pressed is right arrow, keep the cursor at its current position
						// when it lies within the first 7 places, otherwise move it to the start.
						case KeyEvent.VK_RIGHT:
							// A caret past position 7 goes back to 0; with at most 7 characters,
							// pos 7 means the end of the text.
							pos=(pos>0 & pos <=7?pos:0);
							field.setCaretPosition(pos);
								break;
						// if the key pressed is DELETE, keep the cursor at its current position.
						case KeyEvent.VK_DELETE: 
							pos=(pos>0?pos:0);
							field.setCaretPosition(pos);
								break;
						// INSERT key: convert the text to upper case.
						case 155:
							((JTextField)e.getSource()).setText(fiestr.toUpperCase());
							// Restores the caret after setText so upper-casing does not push the
							// cursor to the end.
							field.setCaretPosition(pos);
								break;
						// All other characters are set by converting them into upper case and using the same. 
						default:
							((JTextField)e.getSource()).setText(fiestr.toUpperCase());
							field.setCaretPosition(pos);
					}
					//Clearing the status message at Stattus field having JTextArea. 
					stat.clearStatus();
				}
			}
		}
	}
	/**
	 * Checks only the character just before the caret: a letter at caret 1 or 2, a digit at 3 to
	 * 7. Past 7 nothing is checked and the result stays true.
	 */
	public boolean ValidateEachCharacter(JTextField field){
		// Setting it to true initially for CharacterCheckOK, as it will be later set to true or false depeding on the 
		// characters and condtions met during the test. 
		boolean CharacterCheckOK=true;
		// Extracting the string from the field by converting it to string. 
		String fiestr=((JTextField) field).getText().toString();
		// Setting the character to the one before the current position in the field
	 	char CheckEachEnteredchar=(fiestr.charAt((field.getCaretPosition()-1) > 0 ?(field.getCaretPosition()-1):0)==' '? ' ' :(fiestr.charAt((field.getCaretPosition()-1)>0?(field.getCaretPosition()-1):0)));    
	 	// Initializing the caret position to a variable. 
	 	int pos=field.getCaretPosition();
	 	// iterating throuhg the 7 characters long operation. 
	 	for (int i = 0; i < 7; i++) { 
	 		// if Caret Position is at most 2 - then validating the first 2 characters - if they are alphabetic or not. 
	 		if((field.getCaretPosition()<=2)){
		 		if (Character.isLetter(CheckEachEnteredchar)){
					CharacterCheckOK = true;
		 		}
		 		else {
		 			// Moves the caret back one and selects the bad character so the next keystroke
		 			// replaces it; with the caret at 0, it stays at 0.
		 			field.setCaretPosition(pos>0?pos-1:0);
		 			field.select(pos>0?pos-1:0, pos);
		 			// Using the MBStatus member function to update the text area on panel. 
		 			stat.updateStatus(" Invalid Character,Should be a chr", false);
		 			CharacterCheckOK = false;
		 		}
	 		}
	 		// else if the Caret Position is at most 7 - then validating the last 5 which is from 3 to 7 position of the sequence.
	 		else if((field.getCaretPosition()<=7)){
	 			if (Character.isDigit(CheckEachEnteredchar)){
					CharacterCheckOK = true;
	 			}
	 			else {
		 			field.setCaretPosition(pos-1);
		 			field.select(pos-1, pos);
		 			// Using the MBStatus member function to update the text area on panel.
		 			stat.updateStatus(" Invalid Character,Should be a digit", false);
		 			CharacterCheckOK = false;
	 			}
	 		}
	 	}
	 	//Returning whether CHaracter check is OK or not, and based on this other validations can be done with this.
		return CharacterCheckOK;
	}
}
