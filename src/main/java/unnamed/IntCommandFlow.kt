package unnamed

abstract class IntCommandFlow : CommandFlow<Int>
