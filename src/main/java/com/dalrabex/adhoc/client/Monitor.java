/*
 * Shows a window that connects to a server, mirrors ten on/off gates as toggle buttons and lets
 * the user flip them. The Connect button opens a SuperSecretProtocol and fills the labels and
 * buttons once. After that, a static Swing timer polls the same protocol object on every tick: it
 * refreshes the display while ping answers "PONG" and resets it to the disconnected look
 * otherwise. A gate click sends the new value and disables every gate until the next successful
 * poll re-reads and re-enables them. The protocol field is the shared state: null means
 * disconnected, and the timer, the connect handler and the gate handlers all use it on the Swing
 * event thread.
 */
package com.dalrabex.adhoc.client;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.UIManager;

public class Monitor extends javax.swing.JFrame {

    /**
     * Gate widgets indexed by gate address, so index i is what read(i) and write(i, ...) refer to;
     * filled in the constructor after initComponents creates gate0 to gate9.
     */
    private JToggleButton gate_buttons[];
    /**
     * Null until Connect creates it and again after Disconnect; the timer treats null the same as
     * a failed ping.
     */
    private SuperSecretProtocol protocol;

    /**
     * Static so main can start it once the frame exists; each new Monitor replaces it with a timer
     * bound to that instance.
     */
    static Timer timer;

    public Monitor() throws IOException {
        // A delay of 0 makes the timer fire back to back, and Swing runs the listener on the event
        // thread, so each tick's socket calls finish before other UI events are handled. The
        // listener reads labels and gate_buttons that are only created further down; this works
        // because main starts the timer after the constructor has returned.
        timer = new Timer(0, (e) -> {
            try {
                // readLine yields null once the server closes the stream, and calling equals on
                // the literal turns that into the disconnected branch rather than an exception.
                if (protocol == null || !"PONG".equals(protocol.ping())) {
                    // The label still says connected only if the connection was up on the previous
                    // tick, so the closed-by-server notice appears on that transition and not
                    // after a user Disconnect, which has already set the label to disconnected.
                    if ("connected".equals(connected_label.getText())) {
                        timeout_label.setText("CONNECTION CLOSED BY SERVER");
                    }
                    connected_label.setText("disconnected");
                    version_label.setText("");
                    message_label.setText("");
                    for (JToggleButton gate_button : gate_buttons) {
                        gate_button.setText("-");
                        gate_button.setSelected(false);
                        gate_button.setEnabled(false);
                    }
                } else {
                    // Each refresh costs a ping, a version request, a status request and two read
                    // calls per gate, 23 round trips for ten gates, all answered in order on one
                    // connection.
                    connected_label.setText("connected");
                    version_label.setText(protocol.get_version());
                    message_label.setText(protocol.get_status());
                    for (int i = 0; i < gate_buttons.length; i++) {
                        gate_buttons[i].setText(protocol.read(i));
                        // Only the exact reply "1" selects the button; any other reply, including
                        // null, leaves it unselected.
                        gate_buttons[i].setSelected("1".equals(protocol.read(i)));
                        // Re-enabling here is what lifts the lock that click_gate places on all
                        // gates.
                        gate_buttons[i].setEnabled(true);
                    }
                }
            } catch (IOException ex) {
                // An I/O failure mid-poll is logged, the display keeps whatever this tick had
                // already set, and the timer goes on firing.
                Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        initComponents();
        // Ten slots, matching gate0 to gate9; the poll loops use gate_buttons.length, so this size
        // fixes how many addresses are read.
        gate_buttons = new JToggleButton[10];
        gate_buttons[0] = gate0;
        gate_buttons[1] = gate1;
        gate_buttons[2] = gate2;
        gate_buttons[3] = gate3;
        gate_buttons[4] = gate4;
        gate_buttons[5] = gate5;
        gate_buttons[6] = gate6;
        gate_buttons[7] = gate7;
        gate_buttons[8] = gate8;
        gate_buttons[9] = gate9;
        // Replaces the "0" text that initComponents gave each gate, so nothing looks live before a
        // connection.
        for (JToggleButton gate_button : gate_buttons) {
            gate_button.setEnabled(false);
            gate_button.setText("-");
        }
    }

    private void initComponents() {

        status_label = new JLabel();
        connected_label = new JLabel();
        connect_button = new JButton();
        gate0 = new JToggleButton();
        gate1 = new JToggleButton();
        gate2 = new JToggleButton();
        gate3 = new JToggleButton();
        gate4 = new JToggleButton();
        gate5 = new JToggleButton();
        gate6 = new JToggleButton();
        gate7 = new JToggleButton();
        gate8 = new JToggleButton();
        gate9 = new JToggleButton();
        static_version_label = new JLabel();
        version_label = new JLabel();
        static_message_label = new JLabel();
        message_label = new JLabel();
        timeout_label = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // AbsoluteLayout places each component at the fixed x, y given in its constraints; -1
        // keeps the preferred width or height.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        status_label.setText("Status:");
        getContentPane().add(status_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(26, 20, -1, -1));

        connected_label.setText("disconnected");
        getContentPane().add(connected_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 20, -1, -1));

        // The button's text doubles as the connection state: connect_buttonActionPerformed reads
        // it to choose between connecting and disconnecting.
        connect_button.setText("Connect");
        connect_button.setMaximumSize(new java.awt.Dimension(100, 23));
        connect_button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connect_buttonActionPerformed(evt);
            }
        });
        getContentPane().add(connect_button, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 290, 110, -1));

        gate0.setText("0");
        gate0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate0ActionPerformed(evt);
            }
        });
        // Gates sit in one row at y 160, 50 pixels apart, from x 90 for gate0 to x 540 for gate9.
        getContentPane().add(gate0, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 160, -1, -1));

        gate1.setText("0");
        gate1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate1ActionPerformed(evt);
            }
        });
        getContentPane().add(gate1, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 160, -1, -1));

        gate2.setText("0");
        gate2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate2ActionPerformed(evt);
            }
        });
        getContentPane().add(gate2, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 160, -1, -1));

        gate3.setText("0");
        gate3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate3ActionPerformed(evt);
            }
        });
        getContentPane().add(gate3, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 160, -1, -1));

        gate4.setText("0");
        gate4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate4ActionPerformed(evt);
            }
        });
        getContentPane().add(gate4, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 160, -1, -1));

        gate5.setText("0");
        gate5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate5ActionPerformed(evt);
            }
        });
        getContentPane().add(gate5, new org.netbeans.lib.awtextra.AbsoluteConstraints(340, 160, -1, -1));

        gate6.setText("0");
        gate6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate6ActionPerformed(evt);
            }
        });
        getContentPane().add(gate6, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 160, -1, -1));

        gate7.setText("0");
        gate7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate7ActionPerformed(evt);
            }
        });
        getContentPane().add(gate7, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 160, -1, -1));

        gate8.setText("0");
        gate8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate8ActionPerformed(evt);
            }
        });
        getContentPane().add(gate8, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 160, -1, -1));

        gate9.setText("0");
        gate9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gate9ActionPerformed(evt);
            }
        });
        getContentPane().add(gate9, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 160, -1, -1));

        static_version_label.setText("Version:");
        getContentPane().add(static_version_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 20, -1, -1));

        version_label.setText("");
        getContentPane().add(version_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(560, 20, -1, -1));

        static_message_label.setText("Message from server:");
        getContentPane().add(static_message_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 300, -1, -1));

        message_label.setText("");
        getContentPane().add(message_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 300, -1, -1));
        // timeout_label starts with no text; only the timer's closed-by-server branch fills it,
        // and Connect or Disconnect clears it.
        getContentPane().add(timeout_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 220, -1, -1));

        pack();
    }

    private void connect_buttonActionPerformed(java.awt.event.ActionEvent evt) {
        // After a successful connect the button reads Disconnect, so the next click takes the else
        // branch.
        if ("Connect".equals(connect_button.getText())) {
            try {
                // The socket is opened in the SuperSecretProtocol constructor; if that throws,
                // protocol keeps its previous value and the catch only logs.
                protocol = new SuperSecretProtocol();
                // Without a PONG the method returns with the button still reading Connect;
                // protocol stays assigned, so the timer goes on pinging it.
                if (!"PONG".equals(protocol.ping())) {
                    return;
                } else {
                    // Fills the display at once instead of waiting for the next timer tick, using
                    // the same requests as the timer's connected branch.
                    connect_button.setText("Disconnect");
                    timeout_label.setText("");
                    connected_label.setText("connected");
                    version_label.setText(protocol.get_version());
                    message_label.setText(protocol.get_status());
                    for (int i = 0; i < gate_buttons.length; i++) {
                        gate_buttons[i].setText(protocol.read(i));
                        gate_buttons[i].setSelected("1".equals(protocol.read(i)));
                        gate_buttons[i].setEnabled(true);
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            connect_button.setText("Connect");
            timeout_label.setText("");
            // A close failure is only logged; the reset below still runs, so the window ends in
            // the disconnected state.
            try {
                if (protocol != null) {
                    protocol.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Clearing protocol sends the timer's next tick into the disconnected branch; because
            // connected_label is set to disconnected here, that tick does not show the
            // closed-by-server notice.
            protocol = null;
            connected_label.setText("disconnected");
            version_label.setText("");
            message_label.setText("");
            for (JToggleButton gate_button : gate_buttons) {
                gate_button.setText("-");
                gate_button.setSelected(false);
                gate_button.setEnabled(false);
            }
        }
    }

    /**
     * Swing has already toggled the button's selected state when the action fires, so isSelected
     * is the value the user just chose; for example, clicking an unselected gate3 sets its text to
     * 1 and sends write(3, 1).
     */
    private void click_gate(JToggleButton b, int index) throws IOException {
        if (b.isSelected()) {
            b.setText("1");
            // The reply from write is not inspected; the next poll re-reads the gate from the
            // server and overwrites this text.
            protocol.write(index, 1);
        } else {
            b.setText("0");
            protocol.write(index, 0);
        }
        // Locking every gate stops further clicks until the timer's connected branch re-enables
        // them after a fresh read.
        for (JToggleButton gate_button : gate_buttons) {
            gate_button.setEnabled(false);
        }
    }

    /**
     * Each gate handler only binds its button to its address. If the write throws, it is logged;
     * the button keeps its toggled text and the gates stay enabled, because the lock loop in
     * click_gate is skipped.
     */
    private void gate0ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate0, 0);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate1ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate1, 1);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate2ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate2, 2);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate3ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate3, 3);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate4ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate4, 4);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate5ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate5, 5);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate6ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate6, 6);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate7ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate7, 7);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate8ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate8, 8);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void gate9ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            click_gate(gate9, 9);
        } catch (IOException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String args[]) {
        try {
            // Nimbus is used only if installed; otherwise the default look and feel stays, and any
            // failure to set it is logged without stopping startup.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The frame is built on the event thread, and the timer is started there only after the
        // constructor has created every component its listener touches.
        java.awt.EventQueue.invokeLater(() -> {
            try {
                new Monitor().setVisible(true);
            } catch (IOException ex) {
                Logger.getLogger(Monitor.class.getName()).log(Level.SEVERE, null, ex);
            }
            timer.start();
        });
    }

    /**
     * Components created by initComponents; gate0 to gate9 are also reached by index through
     * gate_buttons.
     */
    private javax.swing.JButton connect_button;
    private javax.swing.JLabel connected_label;
    private javax.swing.JToggleButton gate0;
    private javax.swing.JToggleButton gate1;
    private javax.swing.JToggleButton gate2;
    private javax.swing.JToggleButton gate3;
    private javax.swing.JToggleButton gate4;
    private javax.swing.JToggleButton gate5;
    private javax.swing.JToggleButton gate6;
    private javax.swing.JToggleButton gate7;
    private javax.swing.JToggleButton gate8;
    private javax.swing.JToggleButton gate9;
    private javax.swing.JLabel message_label;
    private javax.swing.JLabel static_message_label;
    private javax.swing.JLabel static_version_label;
    private javax.swing.JLabel status_label;
    private javax.swing.JLabel timeout_label;
    private javax.swing.JLabel version_label;
}
