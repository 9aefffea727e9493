/*
 * Saves a snapshot of the genome viewer to the chosen file, then stamps text onto it. When
 * IS_NOT_RELEASED_VERSION is "true", a red watermark is drawn and the file is rewritten as PNG. A
 * black caption is then always drawn the same way, which reads back the file that may already
 * carry the watermark. Success and failure are reported through the progress bar, the context flag
 * and a dialog.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.ui.viewer.IGenomeDisplay;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;

/**
 * The Class ExportViewWorker.
 */
public class ExportViewWorker extends Work {

    @Override
    public boolean doJob(final Context context) {
        final IGenomeDisplay view = (IGenomeDisplay) context.get("viewer");
        final File imageFile = (File) context.get("saveFilePath");
        try {
            // The snapshot must be on disk first, because both stamping steps read the image back
            // from this file.
            view.saveSnapshot(imageFile);
            String waterMarkString =
                Messages.getMessage(151800) + " : " + Messages.getMessage(150000) + "\n";
            // Trimmed and compared ignoring case, so " TRUE " enables the watermark, while null or
            // any other value skips it.
            String isReleased = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
            if (isReleased != null && isReleased.trim().equalsIgnoreCase("true")) {

                BufferedImage bufferedImage = ImageIO.read(new File(imageFile.getAbsolutePath()));
                Graphics2D g2d = bufferedImage.createGraphics();
                Font font = new Font("Tahoma", Font.BOLD, 15);
                Rectangle2D rect = font.getStringBounds(waterMarkString, new FontRenderContext(null, true, true));
                g2d.setColor(Color.RED);
                g2d.setFont(font);
                // getStringBounds returns a negative Y equal to the ascent, so subtracting it puts
                // the text's top at y=230; for example, Y of -14 gives a baseline of 244.
                g2d.drawString(waterMarkString, 430f + (float) rect.getX(), 230f + (-(float) rect.getY()));
                g2d.dispose();
                try {
                    ImageIO.write(bufferedImage, "png", imageFile);
                } catch (final IOException exp) {
                    exp.printStackTrace();
                }
            }

            // Reading the file again picks up the watermark if one was written, so the caption is
            // layered on top of it; its top edge sits at y=660.
            BufferedImage bufferedImage = ImageIO.read(new File(imageFile.getAbsolutePath()));
            Graphics2D g2d = bufferedImage.createGraphics();
            Font font = new Font("Tahoma", Font.BOLD, 15);
            FontRenderContext fontRendContext = new FontRenderContext(null, true, true);
            Rectangle2D rect = font.getStringBounds(Messages.getMessage(151068), fontRendContext);
            g2d.setColor(Color.BLACK);
            g2d.setFont(font);
            g2d.drawString(Messages.getMessage(151068), 15f + (float) rect.getX(), 660f + (-(float) rect.getY()));
            g2d.dispose();
            try {
                ImageIO.write(bufferedImage, "png", imageFile);
            } catch (final IOException exp) {
                exp.printStackTrace();
            }

            this.setProgressBarMsg(Messages.getMessage(150506));
            stopProgressAnimation();
            context.put("generationSuccessFul", Boolean.TRUE);
            return true;
        } catch (final Exception exception) {
            exception.printStackTrace();
            this.setProgressBarMsg(Messages.getMessage(150501));
            stopProgressAnimation();
            JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                Messages.getMessage(150501));
            return false;
        }
    }
}
