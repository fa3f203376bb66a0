package com.garnetor.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Debug category: a named log which hands its messages on to the
 *  <i>java.util.logging</i> Logger of the same name.
 */
public class Category
{
	/** Logger of the same name */
	private Logger logger;

	private Category(String name) {
		this.logger = Logger.getLogger(name);
	}

	/**
	*  Returns the debug category of the given name.
	*  @param name Category name, usually the name of the class which logs
	*/
	public static Category getCategory(String name) {
		// Each call makes a new Category, but Logger.getLogger returns one logger per name, so all
		// of them share its handlers and level.
		return new Category(name);
	}

	/**
	*  Logs an error with the throwable which caused it, at level SEVERE.
	*  @param message Error description
	*  @param t Cause of the error
	*/
	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
