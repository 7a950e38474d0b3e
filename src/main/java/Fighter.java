/**
 * The player's fighter: where it is, how it leans and what it carries.
 */
class Fighter
{
	int posX;
	int posY;
	int animState; // 0 climbing, 1 level, 2 diving
	/**
	 * Hits the fighter can still take; hitFighter ends the game when this reaches 0.
	 */
	int armor;
	int bombs;
	int gunLevel; // gun A 1-3, gun B 5-7
	int weapon; // none 0, weapon A 1-3, weapon B 4-6
}
