/*
 * Empty common superclass of the presenters. It adds no state or behaviour.
 */
package com.gardedor.platform.presenter;

public class BasePresenter {
	public BasePresenter(){
		
	}
}
