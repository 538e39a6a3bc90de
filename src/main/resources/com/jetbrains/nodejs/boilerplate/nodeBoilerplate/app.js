var http = require('http');

var port = process.env.PORT || 3000;

var server = http.createServer(function (request, response) {
  response.writeHead(200, {'Content-Type': 'text/plain'});
  response.end('Hello World\n');
});

server.listen(port, function () {
  console.log('Server running at http://127.0.0.1:' + server.address().port + '/');
});
