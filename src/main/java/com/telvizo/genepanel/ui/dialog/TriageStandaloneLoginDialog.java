/*
 * Builds and shows a modal, undecorated login dialog for running the triage viewer standalone,
 * which collects a user name, a domain and a job folder. init assembles the logo-and-fields panel
 * and the button panel, binds Escape and window closing to close, and then blocks in setVisible
 * because the dialog is modal. OK, or Enter in the non-Windows domain field, calls startTriage,
 * which validates the input through TriageStandaloneLoginWorker. On success it disposes the
 * dialog, fills the shared UserInfo bean and stores job settings in the Spring "triageContext"
 * bean; on failure it shows an error and clears the folder path. Cancel, Escape and closing the
 * window all end the JVM with status 1.
 */
package com.telvizo.genepanel.ui.dialog;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.cgh.ui.components.graphicComponents.GPRButton;
import com.telvizo.cgh.ui.components.graphicComponents.GPRPanel;
import com.telvizo.framework.component.IComponent;
import com.telvizo.framework.main.MainApp;
import com.telvizo.framework.worker.TriageStandaloneLoginWorker;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.triage.main.MainTriageViewer;
import com.telvizo.genepanel.ui.util.WorkflowInfoUtil;
import com.telvizo.genepanel.ui.viewer.FileType;
import com.telvizo.genepanel.ui.viewer.SureCallTriageFrame;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.SplashScreen;
import com.telvizo.mutation.application.SureCallJobArguements;

import de.centigrade.agilentlaf.support.AgilentLafControl;
import de.centigrade.bizlaf.BizLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;
import org.jdesktop.application.Application;

/**
 * This class was setup to support triage viewer standalone login.
 */
public class TriageStandaloneLoginDialog implements IComponent {

	/** Logger. */
	private static Logger objLogger = Logger.getLogger(TriageStandaloneLoginDialog.class.getName());

	/**
	 * Created in init; startTriage and close both dispose it, so init must run before either is
	 * reached.
	 */
	JDialog loginDialog;
	JPanel loginPanel;
	JPanel buttonPanel;
	JTextField userNameTextField;
	/**
	 * A JComboBox on Windows and a JTextField elsewhere; startTriage casts it using the same
	 * AuthUtility.isWin32 test as getDomainComponent, so the two checks must stay in step.
	 */
	JComponent userDomainComponent;
	JTextField folderPathTextField;

	Color BLUE = new Color(217, 244, 253);
	/**
	 * The fields panel shades from white at the top to this colour at the bottom, and the button
	 * panel below it shades the other way, so the two gradients meet at the same colour.
	 */
	Color DARK_BLUE = new Color(137, 218, 245);

	/**
	 * Default Constructor
	 */
	public TriageStandaloneLoginDialog() {
		// Do Nothing
	}

	/* (non-Javadoc)
	 * @see com.telvizo.framework.component.IComponent#init()
	 */
	@Override
	public void init() {
		String appName = Application.getInstance().getContext().getResourceManager()
				.getResourceMap(MainApp.class).getString("Application.name");
		SplashScreen splashScreen = new SplashScreen(null, new ImageIcon(
				GPRIcon.class.getResource("jideIcons/SureCall-splash.jpg")));
		objLogger.debug("Login dialog init method called");
		loginDialog = new JDialog();
		loginDialog.setUndecorated(true);
		loginDialog.setTitle(appName + " - " + Messages.getMessage(150229));
		loginDialog.setModal(true);
		loginPanel = getLoginPane();
		buttonPanel = getButtonPanel();
		loginDialog.add(loginPanel, BorderLayout.CENTER);
		loginDialog.add(buttonPanel, BorderLayout.SOUTH);

		// The size is fixed and resizing is off, so the logo, the three field rows and the buttons
		// must fit inside 473 by 432 pixels.
		loginDialog.setSize(473, 432);
		loginDialog.setResizable(false);
		loginDialog.setLocationRelativeTo(null);
		// The dialog is undecorated, so this border is the only visible frame around its content.
		loginDialog.getRootPane().setBorder(GPRPanel.Panel_Rounded_Border);
		objLogger.debug("Login dialog init method call end");

		loginDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Once the dialog is shown, focus goes to the root pane rather than to any input
				// field.
				TriageStandaloneLoginDialog.this.loginDialog.getRootPane().requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Closing through the window system goes through close, which exits the JVM
				// instead of only hiding the dialog.
				close();
			}
		});
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		AbstractAction hidePanelAction = new AbstractAction() {

			private static final long serialVersionUID = -7403279741946392750L;

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};

		// WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever child holds focus; the "CloseAction"
		// key ties this binding to the action map entry added below.
		loginDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "CloseAction");
		loginDialog.getRootPane().requestFocus();
		loginDialog.getRootPane().getActionMap().put("CloseAction", hidePanelAction);

		loginDialog.setAlwaysOnTop(true);
		// Because the dialog is modal, this call blocks, and init returns only after startTriage
		// disposes the dialog, since every other way out exits the JVM.
		loginDialog.setVisible(true);

	}

	/**
	 * Start the triage viewer if user credetial are correct.
	 */
	public void startTriage() {
		String userName = userNameTextField.getText();
		String folderPath = folderPathTextField.getText();

		String userPassword = null;
		String domain;

		// The domain is read from the combo box or the text field by the same platform test used
		// when the component was built.
		if (AuthUtility.isWin32) {
			domain = ((JComboBox<String>) userDomainComponent).getSelectedItem().toString();
		} else {
			domain = ((JTextField) userDomainComponent).getText();
		}

		// Only when the worker accepts the user name, domain and folder does the triage setup
		// below run; otherwise the dialog stays open for another try.
		boolean isValid = TriageStandaloneLoginWorker.validate(userName, domain, folderPath);

		if (isValid) {
			// Disposing first releases the modal setVisible call in init, so init returns while
			// the context is filled in below.
			loginDialog.dispose();

			// The job arguments are loaded from the chosen folder, with a separator appended to
			// the path.
			SureCallJobArguements sureCallJobArguements = WorkflowInfoUtil.getSureCallJobArgumentsAt(folderPath
					+ File.separator);
			TriageStandaloneLoginWorker.setAnalysisType(sureCallJobArguements);
			
			UserInfo userInfo = MostUsedBeans.getUserInfo();
			userInfo.setDomain(domain);
			userInfo.setUserName(userName);
			// Every standalone login gets the fixed "Administrator" role.
			userInfo.setRole("Administrator");
			// The job arguments, the VCF file type, an empty Properties object and the analysis
			// method's TEMPLATE_NAME parameter are stored under fixed keys in the shared triage
			// context.
			Context triageContext = MainTriageViewer.getSpringAppContext().getBean("triageContext", Context.class);
			triageContext.put("SURE_CALL_JOB_ARGUEMENTS", sureCallJobArguements);
			triageContext.put("FileType", FileType.VCF);
			triageContext.put("jobProperties", new Properties());
			triageContext.put("categorizationUsed", sureCallJobArguements.getJobArguements().getSureCallDataFile()
					.getAnalysisMethod().getParamMap().get("TEMPLATE_NAME"));

		} else {
			JOptionPane.showMessageDialog(loginDialog, Messages.getMessage(151605),
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
			// The folder field is not editable, so after a failed attempt the user has to browse
			// for a folder again.
			folderPathTextField.setText("");
		}

	}

	/**
	 * This method will close the window.
	 */
	void close() {
		loginDialog.dispose();
		// Every way out of the dialog except a successful login ends the process with status 1.
		System.exit(1);
	}

	/**
	 * Prepare and return login Panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getLoginPane() {
		ImageIcon icon = new ImageIcon(GPRIcon.class.getResource("jideIcons/SureCall-splash.jpg"));
		// The logo fills the centre and the field grid sits below it, with a 5-pixel vertical gap
		// between them.
		final JPanel results = new JPanel(new BorderLayout(0, 5));
		final JComponent userNameComponent[] = getUserNameComponent();
		final JComponent domainComponent[] = getDomainComponent();
		final JComponent folderPathComponent[] = getFolderPathComponent();

		JLabel logo = new JLabel(icon);
		JPanel fieldsPanel = new JPanel(new GridBagLayout()) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setPaint(new GradientPaint(0, 0, Color.white, 0, this.getHeight(), DARK_BLUE));
				g2.fillRect(0, 0, this.getWidth(), this.getHeight());
				// The panel is non-opaque, so super.paintComponent does not paint a background
				// over the gradient filled just before it.
				super.paintComponent(g);
			}

		};
		results.setOpaque(false);
		fieldsPanel.setOpaque(false);

		fieldsPanel.setLayout(new GridBagLayout());

		// In each row, column 0 holds a label anchored east with no fill and column 1 holds the
		// editor, which takes the horizontal slack with a weight of 0.75; rows 0, 1 and 2 are user
		// name, domain and folder.
		fieldsPanel.add(userNameComponent[0], new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(4, 12, 3, 0), 0, 0));
		fieldsPanel.add(userNameComponent[1], new GridBagConstraints(1, 0, 1, 1, .75, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 0, 3, 5), 0, 0));
		fieldsPanel.add(domainComponent[0], new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(2, 12, 0, 0), 0, 0));
		fieldsPanel.add(domainComponent[1], new GridBagConstraints(1, 1, 1, 1, .75, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));

		fieldsPanel.add(folderPathComponent[0], new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(2, 12, 0, 0), 0, 0));
		fieldsPanel.add(folderPathComponent[1], new GridBagConstraints(1, 2, 1, 1, .75, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));

		results.add(logo, BorderLayout.CENTER);
		results.add(fieldsPanel, BorderLayout.SOUTH);

		return results;
	}

	/**
	 * Prepare and return domain component. label and text field.
	 * 
	 * 
	 * @return array of JComponent.
	 */
	@SuppressWarnings("unchecked")
	private JComponent[] getDomainComponent() {
		final JLabel label = new JLabel(Messages.getMessage(150230) + ": ");
		AgilentLafControl.get().setStyle(label, ":agilentlaf:LargeBold");
		if (AuthUtility.isWin32) {
			// For windows users dropdown for user domains will be shown
			userDomainComponent = new JComboBox<String>(AuthUtility.getDomainList());
		} else {
			// For Linux users text area for user domains will be shown
			userDomainComponent = new JTextField();
			// On other platforms, pressing Enter in the domain text field starts the login
			// directly through startTriage.
			userDomainComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
			userDomainComponent.setPreferredSize(new Dimension(150, 28));
			userDomainComponent.getActionMap().put("ENTER", new AbstractAction() {

				private static final long serialVersionUID = -3270269330107356024L;

				@Override
				public void actionPerformed(ActionEvent e) {
					startTriage();
				}
			});
		}
		return new JComponent[] { label, userDomainComponent };
	}

	/**
	 * Prepare and return user name component. label and text field.
	 * 
	 * @return array component.
	 */
	private JComponent[] getUserNameComponent() {
		final JLabel label = new JLabel(Messages.getMessage(150232));

		userNameTextField = new JTextField(30);
		// The user name starts as the operating system user name in lower case.
		userNameTextField.setText(System.getProperty("user.name").toLowerCase());
		userNameTextField.setPreferredSize(new Dimension(150, 25));

		AgilentLafControl.get().setStyle(label, ":agilentlaf:LargeBold");

		userNameTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (userNameTextField.getText().contains("\\")) {
					userDomainComponent.setEnabled(false);
				} else {
					userDomainComponent.setEnabled(true);
				}
			}
		});

		return new JComponent[] { label, userNameTextField };
	}

	/**
	 * Prepare and return folder path component. label and a panel with text field and browse button.
	 * 
	 * @return array component.
	 */
	private JComponent[] getFolderPathComponent() {

		final JLabel label = new JLabel(Messages.getMessage(151603));

		folderPathTextField = new JTextField(30);
		folderPathTextField.setPreferredSize(new Dimension(100, 25));

		final JButton browseButton = new JButton(Messages.getMessage(150098));
		browseButton.setPreferredSize(new Dimension(75, 25));

		AgilentLafControl.get().setStyle(label, ":agilentlaf:LargeBold");

		JPanel browseComponent = new JPanel(new BorderLayout());

		browseComponent.add(folderPathTextField, BorderLayout.CENTER);
		browseComponent.add(browseButton, BorderLayout.EAST);

		// Only the browse button can set the folder path, which keeps the path to a directory
		// chosen in the file chooser.
		folderPathTextField.setEditable(false);

		browseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser is created with the SureCallTriageFrame class name, shows only
				// directories, and uses one message for both its title and its approve button.
				GPRFileChooserDialog fileChooser = new GPRFileChooserDialog(SureCallTriageFrame.class.getName());

				fileChooser.setDialogTitle(Messages.getMessage(151604));

				fileChooser.setApproveButtonText(Messages.getMessage(151604));

				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				int result = fileChooser.showOpenDialog(loginDialog);

				// If the chooser is cancelled or closed, the previously chosen path is kept.
				if (result == JFileChooser.APPROVE_OPTION) {
					String selected = fileChooser.getSelectedFile().getAbsolutePath();
					folderPathTextField.setText(selected);

				}
			}

		});
		return new JComponent[] { label, browseComponent };
	}

	/**
	 * Prepare and return button panel. button panel contains OK and cancel button.
	 * 
	 * @return JPanel.
	 */
	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING)) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// The gradient runs from DARK_BLUE at the top to white, the reverse of the fields
				// panel above it.
				g2.setPaint(new GradientPaint(0, 0, DARK_BLUE, 0, this.getHeight(), Color.white));
				g2.fillRect(0, 0, this.getWidth(), this.getHeight());
				super.paintComponent(g);
			}
		};
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

		final GPRButton buttonOK = new GPRButton(Messages.getMessage(150071));
		buttonOK.setMnemonic('O');
		buttonOK.setBorderPainted(true);
		buttonOK.setPreferredSize(new Dimension(85, 27));

		// The OK and Cancel buttons get leading and trailing strip styles, which pair them
		// visually in their trailing-aligned row.
		BizLafControl.get().setStyle(buttonOK, ":bizlaf:StripLeading");

		buttonPanel.add(buttonOK);

		final GPRButton buttonCancel = new GPRButton(Messages.getMessage(150119));
		buttonCancel.setMnemonic('C');
		buttonCancel.setBorderPainted(true);

		BizLafControl.get().setStyle(buttonCancel, ":bizlaf:StripTrailing");
		buttonCancel.setPreferredSize(new Dimension(93, 27));
		buttonPanel.add(buttonCancel);
		// One listener serves both buttons and decides what to do by comparing the event source
		// with each button.
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource().equals(buttonOK)) {
					startTriage();
				} else if (e.getSource().equals(buttonCancel)) {
					close();
				}
			}
		};
		buttonPanel.setOpaque(false);
		buttonOK.addActionListener(listener);
		buttonCancel.addActionListener(listener);

		return buttonPanel;
	}
}
