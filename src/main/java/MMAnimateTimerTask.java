import java.util.TimerTask;

	public class MMAnimateTimerTask extends TimerTask
	{
		private MMAnimationCanvas canvas;
		
		/*Key code passed on to the canvas on every tick while repeatKey is set*/
		int m_keyCode;
		boolean repeatKey = false;
		
		public MMAnimateTimerTask( MMAnimationCanvas canvas)
		{
			this.canvas = canvas;
		}
		
		public final void run()
		{
			canvas.repaint();
			
			if (repeatKey)
			     canvas.keyPressed(m_keyCode);
		}

	}//End MMAnimateTimerTask class
