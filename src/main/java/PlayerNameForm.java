import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PlayerNameForm extends Form  implements  CommandListener {

            Display display=null;
            GameCanvas game=null;
            Command backCommand=null;
            Command okCommand = null;
            TextField nameField =null;
            int playerSlot=0;

            public PlayerNameForm(Display d,GameCanvas s,int playerSlot) {
                  super("-");
						display=d;
						this.playerSlot=playerSlot;
                  game=s;
						if(!GameCanvas.translated)
						{
									backCommand = new Command("取消",Command.BACK,1);
									okCommand = new Command("确定",Command.OK,1);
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
                  game.paused=false;
						if(game.nameEntry) {
                  if (c ==backCommand) {
								game.menuSelection = 4;
								game.mode = 11;
								game.screenState = 2;
								game.nameEntry =false;
								game.gameOver = false;
								display.setCurrent(game);
							}
                  if (c == okCommand) {
								if (game.nameEntry) {
									String name = nameField.getString();

									if(name.trim().length() ==0)
									{
												if(!GameCanvas.translated)
															name="玩家";
												else if(GameCanvas.isChineseTraditional)
															name="玩家";
												else if(GameCanvas.englishLang)
															name="Player";
									}
									game.keyCodes[game.keyCodes.length-1] = playerSlot;
									game.keyNames[game.keyCodes.length-1] = name;
									game.menuSelection = 4;
									game.mode = 11;
									game.sortScores();
									game.saveScores();
									game.screenState = 2;
									game.nameEntry =false;
									game.gameOver = false;
									display.setCurrent(game);
								}
							}
					}
			}
}
