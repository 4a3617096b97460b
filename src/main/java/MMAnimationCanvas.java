import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MMAnimationCanvas extends Canvas
{
	static final int LANES = 3;
	static final int STEP = 6;
	
	private MotorwayMadness midlet;
	private Random random = new Random();
	Timer timer;
	MMAnimateTimerTask task;
	
	int carX, carY, carW, carH, speed, score;
	int[] trafficLane = new int[2];
	int[] trafficY = new int[2];
	boolean crashed;
	
	public MMAnimationCanvas(MotorwayMadness midlet)
	{
		this.midlet = midlet;
		reStartSA();
	}//End constructor
	
	/*Puts the car back in place, the traffic above the road and the score to 0*/
	public void reStartSA()
	{
		carW = getWidth() / (LANES * 2);
		carH = getHeight() / 8;
		carX = (getWidth() - carW) / 2;
		carY = getHeight() - carH - 2;
		speed = getHeight() / 40 + 1;
		
		for(int i = 0; i < trafficY.length; i++)
		{
			trafficLane[i] = random.nextInt(LANES);
			trafficY[i] = -carH - i * getHeight() / 2;
		}
		score = 0;
		crashed = false;
	}//End reStartSA
	
	/*Starts the animation timer unless one is running; the MIDlet and the host may both call it*/
	protected synchronized void showNotify()
	{
		if(timer == null)
		{
			task = new MMAnimateTimerTask(this);
			timer = new Timer();
			timer.schedule(task, 0, 100);
		}
	}//End showNotify
	
	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		
		if(action == LEFT)
			carX = Math.max(0, carX - STEP);
		else if(action == RIGHT)
			carX = Math.min(getWidth() - carW, carX + STEP);
		
		// The task calls keyPressed again with this key code on every tick until the key is released.
		if(task != null)
		{
			task.m_keyCode = keyCode;
			task.repeatKey = true;
		}
	}//End keyPressed
	
	protected void keyReleased(int keyCode)
	{
		if(task != null)
			task.repeatKey = false;
	}//End keyReleased
	
	/*Moves the game on by one frame and draws it*/
	protected void paint(Graphics g)
	{
		int laneW = getWidth() / LANES;
		boolean hit = false;
		
		g.setColor(0x505050);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		for(int i = 1; i < LANES; i++)
			g.drawLine(i * laneW, 0, i * laneW, getHeight());
		
		g.setColor(0xFF0000);
		for(int i = 0; i < trafficY.length; i++)
		{
			if(!crashed)
			{
				trafficY[i] += speed;
				if(trafficY[i] > getHeight())
				{
					++score;
					trafficLane[i] = random.nextInt(LANES);
					trafficY[i] = -carH;
				}
			}
			int x = trafficLane[i] * laneW + (laneW - carW) / 2;
			g.fillRect(x, trafficY[i], carW, carH);
			hit = hit || (x < carX + carW && carX < x + carW && trafficY[i] < carY + carH && carY < trafficY[i] + carH);
		}
		
		g.setColor(0x00A0FF);
		g.fillRect(carX, carY, carW, carH);
		g.setColor(0xFFFFFF);
		g.drawString("Score " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
		
		if(hit && !crashed)
		{
			crashed = true;
			timer.cancel();
			timer = null;
			task.repeatKey = false;
			midlet.RRScore(score);
			midlet.RMSScore();
		}
	}//End paint

}//End MMAnimationCanvas class
