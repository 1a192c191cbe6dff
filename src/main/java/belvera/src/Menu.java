/*
 * Main menu canvas: the constructor draws a black background with a red border and the title into
 * an off-screen image. Paint draws that image once, then redraws the two options with the chosen
 * one in red. keyPressed moves indice between 0 and 1, or on FIRE either opens a new level
 * selection or ends the midlet.
 */
package belvera.src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menú principal
 */
public class Menu extends Canvas {
    BelveRa belvera;
    public boolean bPintarPantalla = true; //true: pinta el fondo y el menú
    public Image fondo;
    public int indice = 0; //opción elegida: 0 jugar, 1 salir

    public Menu(BelveRa belvera) {
        this.belvera = belvera;
        // Reads CANVAS_ANCHO and CANVAS_ALTO, so they must already be set; if either is zero,
        // createImage throws IllegalArgumentException.
        generarFondo();
    }

    //imagen de fondo: negro con el título
    public void generarFondo() {
        fondo = Image.createImage(belvera.CANVAS_ANCHO, belvera.CANVAS_ALTO);
        Graphics g = fondo.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, belvera.CANVAS_ANCHO, belvera.CANVAS_ALTO);
        g.setColor(0xFF0000);
        g.drawRect(0, 0, belvera.CANVAS_ANCHO-1, belvera.CANVAS_ALTO-1);
        g.setFont(belvera.fuenteMN);
        g.drawString("EJ3 BelveRa", belvera.CANVAS_ANCHO/2, belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                if (indice > 0) indice--;
                break;
            case Canvas.DOWN:
                if (indice < 1) indice++;
                break;
            case Canvas.FIRE:
                if (indice == 0) { //empezar a jugar
                    belvera.elegirNivel = new ElegirNivel(belvera);
                    belvera.display.setCurrent(belvera.elegirNivel);
                } else { //salir
                    // notifyDestroyed does not call destroyApp, so it is called first to close the
                    // records store.
                    belvera.destroyApp(false);
                    belvera.notifyDestroyed();
                }
                break;
        }
        repaint();
        serviceRepaints();
    }

    public void paint(Graphics g) {
        // Later paints skip the background and draw both labels again over the same spots.
        if (bPintarPantalla) {
            bPintarPantalla = false;
            g.drawImage(fondo, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(belvera.fuenteMN);
        g.setColor(0xFFFFFF);
        if (indice == 0) g.setColor(0xFF0000);
        g.drawString("Start playing", belvera.CANVAS_ANCHO/2, belvera.CANVAS_ALTO/2 - belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFFF);
        if (indice == 1) g.setColor(0xFF0000);
        g.drawString("Quit Game", belvera.CANVAS_ANCHO/2, belvera.CANVAS_ALTO/2 + belvera.fuenteMN.getHeight(), Graphics.HCENTER | Graphics.TOP);
    }
}
