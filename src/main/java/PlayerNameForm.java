/*
 * Shows a form that asks for a name after a game ends, then writes the name and score into the
 * canvas's high-score table and returns to the canvas. Labels are chosen from the language flags
 * on GameCanvas. The OK command fills the last table slot, sorts it and saves it, while the back
 * command returns without recording anything. Both paths set the canvas to mode 11, screenState 2
 * and menuSelection 4, and clear nameEntry and gameOver.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PlayerNameForm extends Form  implements  CommandListener {

            Display display=null;
            GameCanvas canvas=null;
            Command backCommand=null;
            Command okCommand = null;
            TextField nameField =null;
            int score=0;

            public PlayerNameForm(Display d,GameCanvas gc,int score) {
                  super("-");
						display=d;
						this.score=score;
                  canvas=gc;
						// When translated is false the simplified Chinese labels are used;
						// otherwise the traditional-Chinese or English flag picks the set.
						if(!GameCanvas.translated)
						{
									backCommand = new Command("取消",Command.BACK,1);
									okCommand = new Command("确定",Command.OK,1);
									// The field accepts at most four characters.
									nameField = new TextField("请留下姓名","",4,TextField.ANY);
						}else if(GameCanvas.isChineseTraditional)
						{
									backCommand = new Command("返回",Command.BACK,1);
									okCommand = new Command("確定",Command.OK,1);
									nameField = new TextField("請留下姓名","",4,TextField.ANY);
						}else if(GameCanvas.englishLang)
						{
									backCommand = new Command("BACK",Command.BACK,1);
									okCommand = new Command("OK",Command.OK,1);
									nameField = new TextField("Please enter your name! ","",4,TextField.ANY);
						}
						this.addCommand(backCommand);
						this.addCommand(okCommand);
						this.setCommandListener(this);

						this.append(nameField);
            }
            public void show() {
                  display.setCurrent(this);
            }
            public void commandAction(Command c, Displayable d) {
                  // paused is cleared on any command, but the rest runs only while the canvas is
                  // waiting for a name.
                  canvas.paused=false;
						if(canvas.nameEntry) {
                  if (c ==backCommand) {
								canvas.menuSelection = 4;
								canvas.mode = 11;
								canvas.screenState = 2;
								canvas.nameEntry =false;
								canvas.gameOver = false;
								display.setCurrent(canvas);
							}
                  if (c == okCommand) {
								if (canvas.nameEntry) {
									String name = nameField.getString();

									// A blank or whitespace-only name is replaced by a default,
									// while a non-blank name is stored exactly as typed, without
									// trimming.
									if(name.trim().length() ==0)
									{
												if(!GameCanvas.translated)
															name="玩家";
												else if(GameCanvas.isChineseTraditional)
															name="玩家";
												else if(GameCanvas.englishLang)
															name="Player";
									}
									// The new entry overwrites the last slot before sortScores
									// reorders the table, and saveScores then stores the sorted
									// result; highScoreNames must have at least as many entries as
									// highScores.
									canvas.highScores[canvas.highScores.length-1] = score;
									canvas.highScoreNames[canvas.highScores.length-1] = name;
									canvas.menuSelection = 4;
									canvas.mode = 11;
									canvas.sortScores();
									canvas.saveScores();
									canvas.screenState = 2;
									canvas.nameEntry =false;
									canvas.gameOver = false;
									display.setCurrent(canvas);
								}
							}
					}
			}
}
