package unnamed

class IntCommandFlow : CommandFlow<Int>
