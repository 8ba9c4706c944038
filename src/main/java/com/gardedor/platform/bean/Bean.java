/*
 * Serializable base type; every bean subclass inherits Serializable through it.
 */
package com.gardedor.platform.bean;

import java.io.Serializable;

public class Bean  implements Serializable{
	private static final long serialVersionUID = -7771750747622248978L;

}
