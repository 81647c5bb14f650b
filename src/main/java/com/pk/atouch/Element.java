package com.pk.atouch;

/**
 * Holds one controllable element of a home, as shown in the lists and the editors. The update
 * flag, the program mode and the selection state are held here but are not taken from the database
 * row.
 */
public class Element {
	//Unity code of the current home
	int 	icode;
	//Element Code in the database
	int 	code;
	//Element Name
	String 	name;
	//Name of the image of the element
	String 	image;
	//Element Type
	String 	type;
	//State of the element
	int 	state;
	//Element mode
	int 	mode;   
	//Element update state
	int 	updated;   
	//Element Saturation
	int 	saturation;
	//Element Hue
	int 	hue;
	//If element is part of a program
	int 	program_mode;
	//If element is selected/unselected
	boolean selected;
	
	/**
	 * updated and program_mode always start at 0 and selected at false. The caller's row values
	 * cover only the identity, the look, the state, the mode and the colour fields.
	 */
	public Element(int icode,int cod,String nm,String im,String tp,int st,int md,int satur,int hueval)
	{
		this.icode 	= icode;
		code 		= cod;
		name 		= nm;
		image 		= im;
		type 		= tp;
		state 		= st;
		mode 		= md;
		updated		= 0;
		saturation	= satur;
		hue			= hueval;
		program_mode= 0;
		selected	= false;
	}
	//Function to get current unity code
	public int getElemUnityCode()
	{
		return icode;
	}
	//Function to get current Element name
	public String getElemName()
	{
		return name;
	}
	//Function to get Element image
	public String getElemImage()
	{
		return image;
	}
	//Function to get Element code
	public int getElemCode()
	{
		return code;
	}
	//Function to get Element type
	public String getElemType()
	{
		return type;
	}
	//Function to get Element state
	public int getElemState()
	{
		return state;
	}
	//Function to get Element mode
	public int getElemMode()
	{
		return mode;
	}
	//Function to set Element state
	public void setElemState(int state)
	{
		this.state = state;
	}
	//Function to set Element mode
	public void setElemMode(int mode)
	{
		this.mode = mode;
	}
	//Function to set Element name
	public void setElemName(String name)
	{
		this.name = name;
	}
	//Function to set Element Unity code
	public void setElemUnityCode(int code)
	{
		this.icode = code;
	}
	//Function to get Element update
	public int getElemUpdate()
	{
		return updated;
	}
	//Function to set Element update state
	public void setElemUpdated(int updated)
	{
		// The update flag is a plain int with no range check, so callers decide which values mean
		// what.
		this.updated = updated;
	}
	//Function to get element hue
	public int getElemHue()
	{
		return hue;
	}
	//Function to get element saturation
	public int getElemSaturation()
	{
		return saturation;
	}
	//Function to set element hue
	public void setElemHue(int hue)
	{
		this.hue = hue;
	}
	//Function to set element saturation
	public void setElemSaturation(int sat)
	{
		this.saturation = sat;
	}
	//Function to set element program mode
	public void setElemProgMode(int mode)
	{
		program_mode = mode;
	}
	//Function to get element program mode
	public int getElemProgMode()
	{
		return program_mode;
	}
	
	public void setElemSelected(boolean selected)
	{
		this.selected = selected;		
	}
	
	public boolean getElemSelected()
	{
		return selected;
	}
}
