package app.ui.providers;

import animation.PositionAnimator;

/**
 * Interface for classes that provide access to {@link PositionAnimator}.
 */
public interface PositionAnimatorProvider
{

	/**
	 * Returns the {@link PositionAnimator}.
	 */
	PositionAnimator getPositionAnimator();

}
