/*
 * The constructor builds the label and the button row and centres the dialog over its parent. The
 * caller then calls setVisible(true), which blocks while the dialog is modal, and reads
 * getReturnStatus afterwards. Each button goes through doClose, which records its status before
 * hiding.
 */
package Util;

/**
 * Modal confirmation: shows a message with ACEPTAR and CANCELAR. getReturnStatus() is RET_OK when
 * accepted, RET_CANCEL when cancelled or closed.
 */
public class DialogoAviso extends javax.swing.JDialog
{
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    /**
     * Starting at RET_CANCEL is what makes a close from the window frame read as cancel, because
     * that path never calls doClose.
     */
    private int returnStatus = RET_CANCEL;

    public DialogoAviso(java.awt.Dialog parent, boolean modal, String mensaje)
    {
        super(parent, modal);
        initComponents(mensaje);
    }

    public int getReturnStatus()
    {
        return returnStatus;
    }

    private void initComponents(String mensaje)
    {
        labelMensaje = new javax.swing.JLabel(mensaje, javax.swing.SwingConstants.CENTER);
        btnAceptar = new javax.swing.JButton("ACEPTAR");
        btnCancelar = new javax.swing.JButton("CANCELAR");
        // Closing from the frame disposes the dialog without touching returnStatus.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        labelMensaje.setFont(new java.awt.Font("Arial", 1, 14)); // NOI18N
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doClose(RET_OK);
            }
        });
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doClose(RET_CANCEL);
            }
        });
        javax.swing.JPanel panelBotones = new javax.swing.JPanel();
        panelBotones.add(btnAceptar);
        panelBotones.add(btnCancelar);
        getContentPane().add(labelMensaje, java.awt.BorderLayout.CENTER);
        getContentPane().add(panelBotones, java.awt.BorderLayout.SOUTH);
        // The size is fixed instead of packed and must be set before the next line, which centres
        // using the current size.
        setSize(new java.awt.Dimension(320, 130));
        setLocationRelativeTo(getParent());
    }

    private void doClose(int retStatus)
    {
        // The status is stored before hiding, because hiding releases a modal setVisible(true) in
        // the caller, which reads it straight away.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel labelMensaje;
}
