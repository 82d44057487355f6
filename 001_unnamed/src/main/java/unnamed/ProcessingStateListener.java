/*
 * Declares twenty callbacks under the standard EventListener marker, and every one takes the same
 * ProcessingState type. None has a default body, so an implementer must supply all twenty. A case
 * is told apart only by which method is invoked.
 */
package unnamed;

import java.util.EventListener;

public interface ProcessingStateListener extends EventListener {
	public void onEventA(ProcessingState event);
	public void onEventB(ProcessingState event);
	public void onEventC(ProcessingState event);
	public void onEventD(ProcessingState event);
	public void onEventE(ProcessingState event);
	public void onEventF(ProcessingState event);
	public void onEventG(ProcessingState event);
	public void onEventH(ProcessingState event);
	public void onEventI(ProcessingState event);
	public void onEventJ(ProcessingState event);
	public void onEventK(ProcessingState event);
	public void onEventL(ProcessingState event);
	public void onEventM(ProcessingState event);
	public void onEventN(ProcessingState event);
	public void onEventO(ProcessingState event);
	public void onEventP(ProcessingState event);
	public void onEventQ(ProcessingState event);
	public void onEventR(ProcessingState event);
	public void onEventS(ProcessingState event);
	public void onEventT(ProcessingState event);
}
