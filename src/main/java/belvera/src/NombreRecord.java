package belvera.src;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Pantalla para escribir el nombre del nuevo record
 */
public class NombreRecord extends TextBox implements CommandListener {
    BelveRa belvera;

    public NombreRecord(BelveRa belvera) {
        super("NEW RECORD! Name:", "", 12, TextField.ANY);
        this.belvera = belvera;
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    //guarda el record y sigue como al completar el nivel: elegir el siguiente
    public void commandAction(Command c, Displayable d) {
        belvera.nivel.nombreRecord = getString();
        belvera.nivel.guardarRecord();
        belvera.nivelActual++;
        if (belvera.nivelActual > 100) {
            belvera.nivelActual = 100;
        }
        belvera.elegirNivel = new ElegirNivel(belvera);
        belvera.display.setCurrent(belvera.elegirNivel);
    }
}
