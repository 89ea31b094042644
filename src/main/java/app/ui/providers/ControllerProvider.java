package app.ui.providers;

import controller.Controller;

/**
 * Classes that provide a controller.
 */
public interface ControllerProvider
{

	/**
	 * Returns the controller.
	 */
	Controller getController();

}
