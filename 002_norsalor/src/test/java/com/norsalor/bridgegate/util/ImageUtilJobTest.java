package com.norsalor.bridgegate.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", src);
		File target = new File(dir, "out.jpg");

		ImageUtil.main(new String[] { src.getPath(), target.getPath(), "20", "10" });

		BufferedImage out = ImageIO.read(target);
		assertEquals(20, out.getWidth());
		assertEquals(10, out.getHeight());
	}
}
