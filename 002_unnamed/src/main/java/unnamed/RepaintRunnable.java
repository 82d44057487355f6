package unnamed;

/**
 * {@link Runnable} repainting a panel
 *
 */
class RepaintRunnable implements Runnable {

	final ReportPanel panel;
	
	RepaintRunnable( ReportPanel panel ){
		this.panel = panel;
	}
	
	@Override
	public void run(){
		this.panel.repaint();
	}
}
