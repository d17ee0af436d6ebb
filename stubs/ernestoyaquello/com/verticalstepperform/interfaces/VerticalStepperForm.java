/*
 * Stand-in for ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm (the
 * VerticalStepperForm library, not served by any registry): what a form built with
 * VerticalStepperFormLayout must supply.
 */
package ernestoyaquello.com.verticalstepperform.interfaces;

import android.view.View;

public interface VerticalStepperForm {

	/** The content view of step stepNumber; called once per step by Builder.init(). */
	View createStepContentView(int stepNumber);

	/** Called each time step stepNumber opens. */
	void onStepOpening(int stepNumber);

	/** Called by the confirm button after the last step. */
	void sendData();
}
