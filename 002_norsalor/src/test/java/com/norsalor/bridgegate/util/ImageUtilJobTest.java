/*
 * Calls ImageUtil.main with a source path, a target path, a width and a height, then reads the
 * written JPEG back. It checks the output size and, when only the height is given, where the
 * scaled picture lands inside the output. Both tests are skipped when the JVM has no display.
 */
package com.norsalor.bridgegate.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilJobTest {

	@Test
	void mainResizesAnImageToTheGivenSize(@TempDir File dir) throws Exception {
		// ImageUtil takes the screen's graphics configuration, so it needs a display (e.g. xvfb-run)
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File src = new File(dir, "in.png");
		// The source is a blank 40x20 image, and the call halves it to the requested 20x10.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", src);
		File target = new File(dir, "out.jpg");

		// The arguments are source file, target file, width, height.
		ImageUtil.main(new String[] { src.getPath(), target.getPath(), "20", "10" });

		BufferedImage out = ImageIO.read(target);
		assertEquals(20, out.getWidth());
		assertEquals(10, out.getHeight());
	}

	@Test
	void mainKeepsTheWholeImageWhenOnlyTheHeightIsGiven(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File src = new File(dir, "in.png");
		BufferedImage red = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = red.createGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 200, 100);
		g.dispose();
		ImageIO.write(red, "png", src);
		File target = new File(dir, "out.jpg");

		// A width of 0 leaves the height alone to set the scale: 50 / 100 = 0.5. The output still
		// comes out 200 wide.
		ImageUtil.main(new String[] { src.getPath(), target.getPath(), "0", "50" });

		// the whole source is scaled by 0.5 to 100x50; the rest of the 200x50 target stays white
		BufferedImage out = ImageIO.read(target);
		assertEquals(200, out.getWidth());
		assertEquals(50, out.getHeight());
		// x=50 and x=150 are the middles of the two 100-pixel halves. The green thresholds leave
		// room for JPEG loss: red has near-zero green and white has full green.
		assertTrue(new java.awt.Color(out.getRGB(50, 25)).getGreen() < 60, "left half is the image");
		assertTrue(new java.awt.Color(out.getRGB(150, 25)).getGreen() > 200, "right half is white");
	}
}
